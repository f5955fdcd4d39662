package com.lorvinia.mcd.gui.marker;

// Marker interface
public interface ViewMarker {
}
