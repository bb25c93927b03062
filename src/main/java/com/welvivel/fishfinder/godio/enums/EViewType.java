/*
 * Enumerates the current view type: sonar, video or map.
 */
package com.welvivel.fishfinder.godio.enums;

//当前的view 类型
public enum EViewType {
    sonar,
    video,
    map
}
