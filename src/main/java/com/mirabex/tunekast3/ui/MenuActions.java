/*
 * Shared string constants that pair the weather and traffic menu item names with the analytics
 * event names they report.
 */
package com.mirabex.tunekast3.ui;

/**
 * Names of the menu items and their analytics events.
 */
public class MenuActions {

    public static final String WEATHER_MENU_NAME = "weather";
    public static final String EVENT_WEATHER = "event_weather";
    public static final String TRAFFIC_NAME = "traffic";
    public static final String EVENT_TRAFFIC = "event_traffic";
}
