/*
 * Adds nothing to FtpApplet beyond an explicit public no-argument constructor.
 */
package com.briviro.ftpUtil;

public class MyFTP extends	FtpApplet	{

    public MyFTP()	{
    }

}
