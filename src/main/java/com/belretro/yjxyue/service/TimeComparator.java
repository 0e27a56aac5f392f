/*
 * Orders CloudFileInfo objects by cloudTs, smallest first; Long.compare avoids the overflow that
 * subtracting two longs could cause, and any other element type throws ClassCastException.
 */
package com.belretro.yjxyue.service;

import com.belretro.open.cloud.CloudFileInfo;

import java.util.Comparator;

final class TimeComparator implements Comparator{
    final MainService service;
    TimeComparator(MainService service){
        this.service=service;
    }
    @Override
    public final int compare(Object obj1,Object obj2){
        CloudFileInfo f1=(CloudFileInfo)obj1;
        CloudFileInfo f2=(CloudFileInfo)obj2;
        return Long.compare(f1.cloudTs,f2.cloudTs);
    }
}
