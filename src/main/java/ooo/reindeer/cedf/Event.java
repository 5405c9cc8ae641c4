/*
 * Carries a type, an arbitrary payload and an id assigned at construction, and round-trips through
 * Jackson JSON. The payload is written with its class name under "@C", so reading it back restores
 * its concrete type.
 */
package ooo.reindeer.cedf;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import ooo.reindeer.commons.utils.SerialNumberUtil;

public class Event<V> {
	private static ObjectMapper mapper = new ObjectMapper();
	private String id;
	private String type;
	/**
	 * Without this class tag, deserialized data would come back as generic maps and lists.
	 */
	@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, property = "@C")
	private Object data;

	public Event(String type) {
		this(type, null);
	}

	public Event(String type, Object data) {
		this.id = SerialNumberUtil.getSerialNumber();
		this.type = type;
		this.data = data;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	@SuppressWarnings("unchecked")
	public <T> T getData() {
		// Unchecked cast: a wrong target type fails only where the value is used.
		return (T) data;
	}

	@Override
	public String toString() {
		try {
			return mapper.writeValueAsString(this);
		} catch (JsonProcessingException e) {
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Event clone() {
		try {
			// A deep copy made by a JSON round trip, keeping the same id and type.
			return mapper.readValue(this.toString(), Event.class);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("rawtypes")
	public static Event fromString(String json) {
		try {
			return mapper.readValue(json, Event.class);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Used by Jackson so that a deserialized event keeps its id instead of drawing a new serial
	 * number.
	 */
	@JsonCreator
	private Event(@JsonProperty("id") String id, @JsonProperty("type") String type,
			@JsonProperty("data") Object data) {
		this.id = id;
		this.type = type;
		this.data = data;
	}
}
