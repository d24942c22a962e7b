/*
 * Holder for a key, value, destination number and mail flag, filled by its constructor; all fields
 * remain public and mutable.
 */
package com.syvorix.testbuild.model;

public class FNNumberItem {
    public String value;
    public String key;
    public boolean isMail;
    public String dstNum;

    public FNNumberItem(String key, String value, String dst, boolean isMail){
        this.key = key;
        this.value = value;
        this.isMail = isMail;
        this.dstNum = dst;
    }
}
