/*
 * A plain holder for one channel's address, ports, name, snapshot path and mode. Only the id can
 * change after construction, because ChannelDao sets it from the _id column after building the
 * object.
 */
package unnamed;

/**
 * One row of TB_CHANNEL. Mode 1 stands for receiver, 2 for broadcasting.
 */
public class Channel {

    /**
     * Stays 0 until setId is called, so a Channel built for insert has no row id, and ChannelDao's
     * toValues never writes it.
     */
    private int id;
    private String ip;
    /**
     * Ports are strings here and in the table, so nothing is parsed on the way in or out.
     */
    private String videoPort;
    private String audioPort;
    private String name;
    private String snapshotPath;
    private int mode;

    public Channel(String ip, String videoPort, String audioPort, String name, String snapshotPath, int mode) {
        this.ip = ip;
        this.videoPort = videoPort;
        this.audioPort = audioPort;
        this.name = name;
        this.snapshotPath = snapshotPath;
        this.mode = mode;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public String getVideoPort() {
        return videoPort;
    }

    public String getAudioPort() {
        return audioPort;
    }

    public String getName() {
        return name;
    }

    public String getSnapshotPath() {
        return snapshotPath;
    }

    public int getMode() {
        return mode;
    }
}
