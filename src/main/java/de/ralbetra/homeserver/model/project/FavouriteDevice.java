/*
 * A Device variant with an isDummy flag. The no-argument constructor marks it as a placeholder,
 * while building from an InternalDevice or calling setName clears the flag. equals and hashCode
 * ignore isDummy.
 */
package de.ralbetra.homeserver.model.project;

public final class FavouriteDevice extends Device {

	protected boolean isDummy;

	public FavouriteDevice() {
		super();
		this.isDummy = true;
	}

	public FavouriteDevice(InternalDevice diNet) {
		super(diNet);
		this.isDummy = false;
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public void setName(String name) {
		super.setName(name);
		this.isDummy = false;
	}

	@Override
	public String toString() {
		return "FavouriteDevice{\n" + "super=" + super.toString() + ",\n" + "isDummy=" + isDummy + "}";
	}
}
