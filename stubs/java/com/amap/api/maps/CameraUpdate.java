// Stand-in for AMap's CameraUpdate (where the map is to look), outside code that no registry serves:
// the stand-in map shows no tiles, so a camera move changes nothing.
package com.amap.api.maps;

public class CameraUpdate {
}
