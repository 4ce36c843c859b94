// Stand-in for the Umeng update SDK's UpdateResponse (not served by any registry): an empty answer, there is never an update.
package com.umeng.update;

public class UpdateResponse {
}
