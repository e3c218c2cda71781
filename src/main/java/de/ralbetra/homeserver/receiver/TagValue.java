package de.ralbetra.homeserver.receiver;

/**
 * {@link #onReceive(String)} is called, as soon there is a {@link TagValue} delivered
 * by the HomeServerService
 *
 */
public abstract class TagValue {

    /**
     * With the no-argument constructor the id stays Integer.MAX_VALUE, 2147483647, widened to
     * long.
     */
    private long id = Integer.MAX_VALUE;

    protected TagValue() {

    }

    protected TagValue(int id) {
        this.id = id;
    }

    /**
     * A null Long gives -1, which is different from the default used by the no-argument
     * constructor.
     */
    protected TagValue(Long id) {
        this.id = (null == id ? -1 : id.longValue());
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return new StringBuilder(100)
            .append("TagValue")
            .append("{\nsuper=").append(super.toString())
            .append(",\nid=").append(id)
            .append('}').toString();
    }

    public abstract void onReceive(String value);

}
