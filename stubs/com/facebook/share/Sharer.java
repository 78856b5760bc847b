// Stand-in for the Facebook share SDK: the result of a share.
package com.facebook.share;

public interface Sharer {
    final class Result {
    }
}
