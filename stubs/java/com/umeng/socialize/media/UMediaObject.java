// Stand-in for the Umeng share SDK's media marker type (not served by any registry): what setShareMedia takes.
package com.umeng.socialize.media;

public interface UMediaObject {
}
