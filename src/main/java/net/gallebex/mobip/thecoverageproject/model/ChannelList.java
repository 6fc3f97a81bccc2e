package net.gallebex.mobip.thecoverageproject.model;

/**
 * Holds a frequency channel and its interference
 */

public class ChannelList {

    /**
     * Plain holder with no validation: any int is accepted and both fields start at 0.
     */
    private int channel_no;
    private int interfernce;

    /**
     *  Get Channel no
     * */
    public int getChannel_no() {
        return channel_no;
    }

    /**
     * Set Channel no
     * */
    public void setChannel_no(int channel_no) {
        this.channel_no = channel_no;
    }

    /**
     *  Get Channel Interference
     * */
    public int getInterfernce()
    {
        return interfernce;
    }

    /**
     * Set Channel Interference
     * */
    public void setInterfernce(int interfernce)
    {
        this.interfernce = interfernce;
    }

}
