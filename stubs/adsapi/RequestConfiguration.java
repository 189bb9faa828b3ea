// Stand-in for the ads SDK's request configuration; -1 means the tag is unset.
package adsapi;

public class RequestConfiguration {
    public int childDirectedTag = -1;
    public int underAgeTag = -1;
}
