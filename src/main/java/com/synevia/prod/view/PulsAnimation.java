package com.synevia.prod.view;

/**
 * Type of MapFragment's pulse animation field.
 */
public class PulsAnimation {
}
