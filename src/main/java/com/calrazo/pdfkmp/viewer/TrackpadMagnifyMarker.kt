package com.calrazo.pdfkmp.viewer

/** Empty marker type. */
private class TrackpadMagnifyMarker
