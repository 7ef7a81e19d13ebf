/*
 * Collects page start and end records and named events in memory, in call order, each stamped with
 * System.currentTimeMillis() when created. Gson converts the whole collection to and from JSON.
 * Event.type records which overload was used: 1 for a name only, 2 with a value, 3 with a value
 * and a map. Nothing here is synchronized.
 */
package com.lordalia.analysis.model;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class EventModel {

    public ArrayList<Event> events;

    public ArrayList<Lifecycle> lifecycles;

    public EventModel(Context context) {
	events = new ArrayList<EventModel.Event>();
	lifecycles = new ArrayList<EventModel.Lifecycle>();
    }

    public void onPageStart(String name) {
	lifecycles.add(new Lifecycle(name, Lifecycle.Type.page_start));
    }

    public void onPageEnd(String name) {
	lifecycles.add(new Lifecycle(name, Lifecycle.Type.page_end));
    }

    public void event(String eventName) {
	events.add(new Event(eventName));
    }

    public void event(String eventName, String eventData) {
	events.add(new Event(eventName, eventData));
    }

    public void event(String eventName, String eventData, HashMap<String, String> bigdata) {
	events.add(new Event(eventName, eventData, bigdata));
    }

    public final String toJson() {
	Gson gson = new Gson();
	// Every space is removed, including those inside names and values, so an event named "level
	// up" is emitted as "levelup".
	return gson.toJson(this).replace(" ", "");
    }

    @Override
    public String toString() {
	return toJson();
    }

    public static EventModel getInstanceFromJson(String json) {
	Gson g = new Gson();
	return g.fromJson(json, EventModel.class);
    }

    public static final class Lifecycle {
	public enum Type {
	    page_start, page_end
	}

	/**
	 * Holds the enum constant's name, "page_start" or "page_end", as a string.
	 */
	public String type;
	public String name;
	public long time;

	public Lifecycle(String name, Type type) {
	    this.name = name;
	    this.type = type.name();
	    this.time = System.currentTimeMillis();
	}
    }

    public static final class Event {
	/**
	 * 1 means name only, 2 means name and value, 3 means name, value and map; unused fields stay
	 * null.
	 */
	public int type;
	public String name;
	public String value;
	public long time;
	/**
	 * Stored by reference, so changes the caller makes to the map before serialization appear in
	 * the JSON.
	 */
	public HashMap<String, String> map;

	public Event(String eventName) {
	    this.type = 1;
	    this.name = eventName;
	    this.time = System.currentTimeMillis();
	}

	public Event(String eventName, String eventData) {
	    this.type = 2;
	    this.name = eventName;
	    this.value = eventData;
	    this.time = System.currentTimeMillis();
	}

	public Event(String eventName, String eventData, HashMap<String, String> bigdata) {
	    this.type = 3;
	    this.name = eventName;
	    this.value = eventData;
	    this.map = bigdata;
	    this.time = System.currentTimeMillis();
	}
    }
}
