package de.ralbetra.homeserver.receiver;

/**
 * {@link #onReceive(de.ralbetra.homeserver.service.TimerHeader)} is called, as soon there is a
 * {@link TimerHeader} delivered by the HomeServerService
 *
 */
public abstract class TimerHeader {

    /**
     * With the no-argument constructor the id stays Integer.MAX_VALUE; unlike TagValue there is no
     * setter, so the id is fixed once constructed.
     */
    private long id = Integer.MAX_VALUE;

    protected TimerHeader() {

    }

    protected TimerHeader(int id) {
        this.id = id;
    }

    /**
     * A null Long gives -1, so getId returns -1 rather than the default.
     */
    protected TimerHeader(Long id) {
        this.id = (null == id ? -1 : id.longValue());
    }

    public long getId() {
        return id;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return new StringBuilder(100)
            .append("TimerHeader")
            .append("{\nsuper=").append(super.toString())
            .append(",\nid=").append(id)
            .append('}').toString();
    }

    public abstract void onReceive(de.ralbetra.homeserver.service.TimerHeader timerHeader);

}
