/*
 * Holds a path string and a boolean flag, both set in the constructor and read back through
 * getters.
 */
package com.renrirex.musicvideomaster;

public class PAL_Model_online {


    String path;
    boolean flag;

    public PAL_Model_online(String path, boolean flag) {
        this.path = path;

        this.flag = flag;
    }

    public String getStrpath() {
        return path;
    }


    public boolean getflag() {
        return flag;
    }


}
