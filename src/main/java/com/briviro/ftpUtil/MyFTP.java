package com.briviro.ftpUtil;

import java.applet.Applet;

/**
 * Applet subclass with only an empty constructor, so all behaviour is inherited.
 */
public class MyFTP extends	Applet	{

    public MyFTP()	{
    }

}
