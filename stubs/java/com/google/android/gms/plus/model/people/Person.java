/* Stand-in for com.google.android.gms.plus.model.people.Person (Google Play services): a Google+ person. */
package com.google.android.gms.plus.model.people;

public final class Person {
	private final String id;
	private final String displayName;
	private final Image image;

	public Person(String id, String displayName, String imageUrl) {
		this.id = id;
		this.displayName = displayName;
		this.image = new Image(imageUrl);
	}

	public static final class Image {
		private final String url;

		Image(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Image getImage() {
		return image;
	}
}
