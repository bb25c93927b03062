/*
 * Sonar main-screen display modes, each carrying an integer code returned by getValue.
 */
package com.welvivel.fishfinder.godio.enums;

//Sonar主界面显示模式定义
public enum ESonarUIModel
{
    common (0),      //普通模式
    scene (1)     ;  //场景模式

    int value ;
    private ESonarUIModel(int value)
    {
          this.value = value;
    }

    public int getValue()
    {
          return this.value;
    }
}
