package de.ralbetra.homeserver.receiver;

/**
 * {@link #onTimerUpdateFromServer(de.ralbetra.homeserver.service.TimerEvent)} is called, as soon there is a
 * {@link TimerEvent} delivered by the HomeServerService
 *
 */
public abstract class TimerEvent {

    /**
     * With the no-argument constructor the id stays Integer.MAX_VALUE; there is no getter or
     * setter, so it shows up only in toString.
     */
    private long id = Integer.MAX_VALUE;

    protected TimerEvent() {

    }

    /**
     * A null Long gives -1 instead of the Integer.MAX_VALUE default.
     */
    protected TimerEvent(Long id) {
        this.id = (null == id ? -1 : id.longValue());
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return new StringBuilder(100)
            .append("TimerEvent")
            .append("{\nsuper=").append(super.toString())
            .append(",\nid=").append(id)
            .append('}').toString();
    }

    public abstract void onTimerUpdateFromServer(de.ralbetra.homeserver.service.TimerEvent timerEvent);

}
