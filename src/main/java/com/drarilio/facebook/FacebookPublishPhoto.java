package com.drarilio.facebook;

/**
 * 發佈照片到 Facebook: 已不支援(FacebookProcess.postPhoto 不做任何事), 只保留型別
 */
public class FacebookPublishPhoto {
}
