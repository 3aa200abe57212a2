package com.fenletia.piclock.pinView;

/** The kind of code the pad takes: digits. */
public enum Password {
    NUMBER
}
