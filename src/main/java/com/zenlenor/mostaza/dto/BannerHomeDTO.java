package com.zenlenor.mostaza.dto;

import java.util.List;

/**
 * A home banner category: its name and the sliders grouped under it.
 */
public class BannerHomeDTO {
    private String name;
    private List<SliderHomeDTO> slidersHome;

    public String getName() {
        return name;
    }

    public List<SliderHomeDTO> getSlidersHome() {
        return slidersHome;
    }
}
