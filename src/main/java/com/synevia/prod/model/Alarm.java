/*
 * Holds one alarm's state as four flags plus a type string, with no logic of its own. The enabled,
 * triggered and inactive flags each have both a getX and an isX accessor that read the same field,
 * so either form gives the same value.
 */
package com.synevia.prod.model;

public class Alarm {

    /**
     * All four flags start false and type starts null until a setter runs.
     */
    private boolean enabled, triggered, inactive, visible;
    private String type;

    public boolean getEnabled() {
        return enabled;
    }

    public boolean getTriggered() {
        return triggered;
    }

    public boolean getInactive() {
        return inactive;
    }

    public String getType() {
        return type;
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTriggered(boolean triggered) {
        this.triggered = triggered;
    }


    public void setInactive(boolean inactive) {
        this.inactive = inactive;
    }

    public void setType(String type) {
        this.type = type;
    }


    public boolean isEnabled() {
        return enabled;
    }

    public boolean isTriggered() {
        return triggered;
    }

    public boolean isInactive() {
        return inactive;
    }


    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
