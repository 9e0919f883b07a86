// Stand-in for AMap services' WalkPath (one way of a walk route), outside code that no registry serves:
// the route stand-in's path goes straight from the start to the target, so it holds nothing more.
package com.amap.api.services.route;

public class WalkPath {
}
