/*
 * Plain holder for one painting's id, title, drawable filename, artist, location and link. The
 * four-argument constructor takes the id but no artist or location, which setArtist and
 * setLocation fill in afterwards. The five-argument constructor takes everything except the id,
 * which then stays 0. getResourceId maps the filename to a drawable in the app's own package.
 */
package com.brineria.paintings.obj;

import android.content.Context;

/**
 * One painting as stored in the painting table.
 */
public class PaintingObj {
	private int id;
	private String name;
	private String filename;
	private String artist;
	private String location;
	private String url;

	public PaintingObj() {
	}

	public PaintingObj(int id, String name, String filename, String url) {
		this.id = id;
		this.name = name;
		this.filename = filename;
		this.url = url;
	}

	public PaintingObj(String name, String filename, String artist, String location, String url) {
		this.name = name;
		this.filename = filename;
		this.artist = artist;
		this.location = location;
		this.url = url;
	}

	/**
	 * The drawable whose resource name is the painting's filename, or 0 if there is none.
	 */
	public int getResourceId(Context context) {
		return context.getResources().getIdentifier(filename, "drawable", context.getPackageName());
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getFilename() {
		return filename;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getUrl() {
		return url;
	}
}
