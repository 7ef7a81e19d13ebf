/*
 * Describes one game controller: a config string, a numeric id and type, a name and a description.
 */
package com.alibaba.cloudgame.service.model;

import java.io.Serializable;

public class CGGameControllerObj implements Serializable{
    public String config;

    public int id;

    public String name;

    public String desc;

    public int type;
}
