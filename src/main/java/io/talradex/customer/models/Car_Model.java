/*
 * Mutable car entry holding brand, color, model, licence text, a numeric id and a checked flag for
 * selection.
 */
package io.talradex.customer.models;

public class Car_Model {

    private int car_id;
    private String car_brand;
    private String color;
    private String model;
    private String lisence;
    /**
     * Starts false under both constructors; only setIschecked changes it.
     */
    private boolean ischecked;

    public String getCar_brand() {
        return car_brand;
    }

    public void setCar_brand(String car_brand) {
        this.car_brand = car_brand;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getLisence() {
        return lisence;
    }

    public void setLisence(String lisence) {
        this.lisence = lisence;
    }

    /**
     * Leaves car_id at 0 and ischecked false; call setCar_id afterwards if an id is needed.
     */
    public Car_Model(String car_brand, String color, String model, String lisence) {
        this.car_brand = car_brand;
        this.color = color;
        this.model = model;
        this.lisence = lisence;
    }

    public int getCar_id() {
        return car_id;
    }

    public void setCar_id(int id) {
        this.car_id = id;
    }

    public Car_Model() {
    }

    @Override
    public String toString() {
        // Joins brand and model with one space, so brand A and model B print as "A B", and a null
        // brand prints as "null B".
        return car_brand + " " + model;
    }

    public boolean ischecked() {
        return ischecked;
    }

    public void setIschecked(boolean ischecked) {
        this.ischecked = ischecked;
    }
}
