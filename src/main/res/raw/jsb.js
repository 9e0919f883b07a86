// The page side of common/jsbridge/JavascriptBridge: injected into each web page. A page calls
// JavascriptBridge.require(cmd, params, callback) to run a Java method, and registers handlers with
// JavascriptBridge.on(cmd, fn) for the commands Java sends; Java queues its commands and results,
// which this side fetches from __JavascriptBridge__.getCommands().
(function () {
    if (window.JavascriptBridge) return;
    var native = window.__JavascriptBridge__, callbacks = {}, handlers = {}, seed = 0;
    function poll() {
        var cmds = JSON.parse(native.getCommands() || '[]');
        for (var i = 0; i < cmds.length; i++) {
            var c = cmds[i], p = c.params || {};
            if (c.cmd === 'handleResponseFromJava') {
                var cb = callbacks[p.callbackId];
                delete callbacks[p.callbackId];
                if (cb) cb(p.result);
            } else {
                var h = handlers[c.cmd], result = h ? h(p) : null;
                native.setResult(c.serial, result == null ? '' : JSON.stringify(result));
            }
        }
    }
    window.JavascriptBridge = {
        require: function (cmd, params, callback) {
            var id = 'cb' + (++seed);
            if (callback) callbacks[id] = callback;
            native.require(cmd, id, JSON.stringify(params || {}));
        },
        on: function (cmd, handler) { handlers[cmd] = handler; }
    };
    setInterval(poll, 100);
})();
