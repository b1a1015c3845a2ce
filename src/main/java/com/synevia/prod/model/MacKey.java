package com.synevia.prod.model;

/**
 * Element type of the stored "macKeys" list (SharedPrefernceManager).
 */
public class MacKey {
}
