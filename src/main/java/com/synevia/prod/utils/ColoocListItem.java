package com.synevia.prod.utils;

/**
 * Convert item data to object for creating list of colooc client details.
 * This object contains:
 * String coloocName;
 * String address;
 * String colorId;
 * String imageId;
 * boolean isMoveActive;
 * boolean isLocationActive;
 *
 */

public class ColoocListItem {

    //имя трекара
    private String coloocName;
    //адрес последней локации
    private String address;
    // Цвет трекера
    private String colorId;
    //Идентификатор изображения
    private String imageId;
    //флаг статуса тревоги движения
    private boolean isMoveActive;
    //флаг статуса геофенс
    private boolean isLocationActive;

    public String getColoocName() {
        return coloocName;
    }

    public void setColoocName(String coloocName) {
        this.coloocName = coloocName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getColorId() {
        return colorId;
    }

    public void setColorId(String colorId) {
        this.colorId = colorId;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public boolean isMoveActive() {
        return isMoveActive;
    }

    public void setMoveActive(boolean moveActive) {
        isMoveActive = moveActive;
    }

    public boolean isLocationActive() {
        return isLocationActive;
    }

    public void setLocationActive(boolean locationActive) {
        isLocationActive = locationActive;
    }
}
