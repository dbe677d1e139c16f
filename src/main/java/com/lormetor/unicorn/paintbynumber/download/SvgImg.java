package com.lormetor.unicorn.paintbynumber.download;

import com.lormetor.unicorn.paintbynumber.database.ImgInfo;

import java.util.List;

/**
 * One type of localTemplate.json: its id, its name and its pictures (name and sale type each).
 */
public class SvgImg {
    public String typeId;
    public String name;
    public List<ImgInfo> template;
}
