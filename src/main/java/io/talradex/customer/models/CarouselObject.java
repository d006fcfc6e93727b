package io.talradex.customer.models;

/**
 * One intro slide of the Carousel.
 */
public class CarouselObject {

    public String title;
    public String subtitle;
    public int imageId;

    public CarouselObject(String title, String subtitle, int imageId) {
        this.title = title;
        this.subtitle = subtitle;
        this.imageId = imageId;
    }
}
