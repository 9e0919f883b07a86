/*
 * Stand-in for the native libraries stlport_shared, iconv, xml2, EvEvaluator and mp3lame: the app
 * only loads them (System.loadLibrary) beside EvIntonation and MusicUtils, so each is an empty
 * shared library built from this file.
 */
void ev_empty_stand_in(void) {}
