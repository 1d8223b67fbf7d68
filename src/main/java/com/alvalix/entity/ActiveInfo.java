/*
 * A Serializable holder for an activity entry: name, price, logo, state, activity id and chef id,
 * all kept as Strings. Being Serializable, it can be put into a Bundle or Intent extra.
 */
package com.alvalix.entity;

import java.io.Serializable;

/**
 * No field has a default or validation, so every getter returns null until its setter is called.
 * The price stays a String and must be parsed before any arithmetic.
 */
public class ActiveInfo implements Serializable {
    private String activeName;
    private String activePrice;
    private String activeLogo;
    private String activestate;
    private String activityId;
    private String chefId;

    public String getChefId() {
        return chefId;
    }

    public void setChefId(String chefId) {
        this.chefId = chefId;
    }

    public String getActiveName() {
        return activeName;
    }

    public void setActiveName(String activeName) {
        this.activeName = activeName;
    }

    public String getActivePrice() {
        return activePrice;
    }

    public void setActivePrice(String activePrice) {
        this.activePrice = activePrice;
    }

    public String getActiveLogo() {
        return activeLogo;
    }

    public void setActiveLogo(String activeLogo) {
        this.activeLogo = activeLogo;
    }

    public String getActivestate() {
        return activestate;
    }

    public void setActivestate(String activestate) {
        this.activestate = activestate;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }
}
