package com.lormetor.unicorn.paintbynumber.download;

import com.lormetor.unicorn.paintbynumber.database.ImgInfo;

import java.util.List;

/**
 * The content server's answer to the picture list request.
 */
public class BaseInfo {
    public List<ImgInfo> data;
}
