package com.drasatra.famousbackgroundchanger.customgallery;

/**
 * One image of an IImageList.
 */
public interface IImage {
}
