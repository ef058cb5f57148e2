// Stand-in for the Baidu video cache SDK's listener: told how much of a URL is cached.
package com.baidu.cloud.videocache;

import java.io.File;

public interface CacheListener {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
