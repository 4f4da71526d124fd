/*
 * Serializable carrier of camera image settings. Each of brightness, contrast and IR has a flag
 * saying whether to update it and an int value. The defaults are false and 0, so a new bean asks
 * for no change.
 */
package com.prirolia.bean;

import java.io.Serializable;

public class UpdateCameraConfigureBean implements Serializable {
    /**
     * Flags and values are independent fields, and no setter changes another field, so a caller
     * must set both a value and its flag.
     */
    boolean is_update_brightness = false;
    boolean is_update_contrast = false;
    boolean is_update_ir = false;
    int int_brightness = 0;
    int int_contrast = 0;
    int int_ir = 0;

    /**
     * Because the boolean fields begin with is_, their accessors read isIs_update_...
     */
    public boolean isIs_update_brightness() {
        return is_update_brightness;
    }

    public void setIs_update_brightness(boolean is_update_brightness) {
        this.is_update_brightness = is_update_brightness;
    }

    public boolean isIs_update_contrast() {
        return is_update_contrast;
    }

    public void setIs_update_contrast(boolean is_update_contrast) {
        this.is_update_contrast = is_update_contrast;
    }

    public boolean isIs_update_ir() {
        return is_update_ir;
    }

    public void setIs_update_ir(boolean is_update_ir) {
        this.is_update_ir = is_update_ir;
    }

    public int getInt_brightness() {
        return int_brightness;
    }

    public void setInt_brightness(int int_brightness) {
        this.int_brightness = int_brightness;
    }

    public int getInt_contrast() {
        return int_contrast;
    }

    public void setInt_contrast(int int_contrast) {
        this.int_contrast = int_contrast;
    }

    public int getInt_ir() {
        return int_ir;
    }

    public void setInt_ir(int int_ir) {
        this.int_ir = int_ir;
    }
}
