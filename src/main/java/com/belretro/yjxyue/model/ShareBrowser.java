/*
 * Caches a window of ShareMessage objects for one juniorId and the current elder, loaded through
 * PutyFileDao and filtered by a share type (0 all, 7 collected, otherwise one type). refresh
 * rebuilds or merges the cache and picks the share to show first. getPrevious and getNext return
 * up to two neighbours of a shown share, nearest first. When the cache holds too few, they call
 * fetchNewer or fetchOlder, which query by sendTime and add unseen shares at the head or tail.
 * Shares are matched through getId().equals, so their ids must be non-null.
 */
package com.belretro.yjxyue.model;

import android.content.Context;

import com.belretro.yjxyue.AppContext;
import com.belretro.yjxyue.dao.PutyFileDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 类：ShareBrowser<br>
 * 功能：查找Share并缓存其中比较小范围的对象
 */
public final class ShareBrowser {

    private Context context;
    private String juniorId;
    // 0：全部，7：收藏，其他：按类型
    private int shareType = 0;
    /**
     * The cache itself; refresh may swap in a new list, so don't keep a reference to it.
     */
    private List<ShareMessage> items = new ArrayList<ShareMessage>();

    public ShareBrowser(Context context, String juniorId) {
        this.context = context;
        this.juniorId = juniorId;
    }

    /**
     * 方法：fetchNewer<br>
     * 功能：访问数据库，获取指定时间之后产生的Share对象，并加入缓存头部
     */
    private ShareMessage fetchNewer(long time) {
        //to get all newer files
        PutyFileDao dao = PutyFileDao.create(context);
        List<PutyFile> newerFiles = null;
        // The query is chosen by the stored shareType, so refresh must have set the type before
        // paging.
        if (shareType == 0) {
            newerFiles = dao.getAllFilesAfterTime(time, juniorId, AppContext.getElderId());
        } else if (shareType == 7) {
            newerFiles = dao.getCollectedFilesAfterTime(time, juniorId, AppContext.getElderId());
        } else {
            newerFiles = dao
                    .getFilesAfterTime(time, juniorId, shareType, AppContext.getElderId());
        }
        List<ShareMessage> newerShares = new ArrayList<ShareMessage>();
        for (PutyFile o : newerFiles) {
            ShareMessage sm = o.toShareMessage();
            if (sm != null) {
                newerShares.add(sm);
            }
        }
        if (newerShares.size() > 0) {
            List<ShareMessage> unContainedShares = new ArrayList<ShareMessage>();
            // Keeps a share only when the scan reaches the last cached index without an id match,
            // so with an empty cache nothing is added.
            for (int i = 0; i < newerShares.size(); i++) {
                for (int j = 0; j < items.size(); j++) {
                    if (newerShares.get(i).getId().equals(items.get(j).getId())) {
                        break;
                    }
                    if (j == items.size() - 1) {
                        unContainedShares.add(newerShares.get(i));
                    }
                }
            }
            items.addAll(0, unContainedShares);
            if (unContainedShares.size() > 0) {
                // Returns the last prepended share, which sits right before the old head; e.g. two
                // new shares return items[1]. Gives null when nothing was added.
                return items.get(unContainedShares.size() - 1);
            }
        }
        return null;
    }

    /**
     * 方法：fetchOlder<br>
     * 功能：访问数据库，获取指定Share之前产生的Share对象，并加入缓存尾部
     */
    private ShareMessage fetchOlder(ShareMessage message) {
        //to get all older files
        PutyFileDao dao = PutyFileDao.create(context);
        List<PutyFile> olderFiles = null;
        if (shareType == 0) {
            olderFiles = dao.getAllFilesBeforeTime(message.getSendTime(), juniorId,
                    AppContext.getElderId());
        } else if (shareType == 7) {
            olderFiles = dao.getCollectedFilesBeforeTime(message.getSendTime(), juniorId,
                    AppContext.getElderId());
        } else {
            olderFiles = dao.getFilesBeforeTime(message.getSendTime(), juniorId,
                    shareType, AppContext.getElderId());
        }
        List<ShareMessage> olderShares = new ArrayList<ShareMessage>();
        for (PutyFile o : olderFiles) {
            ShareMessage sm = o.toShareMessage();
            if (sm != null) {
                olderShares.add(sm);
            }
        }
        if (olderShares.size() > 0) {
            // Before appending, drops shares from the head until at most 1000 remain; this
            // discards the newest cached shares first.
            while (items.size() > 1000) {
                items.remove(0);
            }
            List<ShareMessage> unContainedShares = new ArrayList<ShareMessage>();
            for (int i = 0; i < olderShares.size(); i++) {
                // Same membership check as fetchNewer but scanning tail to head, adding at j == 0.
                for (int j = items.size() - 1; j >= 0; j--) {
                    if (olderShares.get(i).getId().equals(items.get(j).getId())) {
                        break;
                    }
                    if (j == 0) {
                        unContainedShares.add(olderShares.get(i));
                    }
                }
            }
            if (unContainedShares.size() > 0) {
                int oldIndex = items.size();
                items.addAll(unContainedShares);
                // Returns the first appended share, found at the old size; e.g. a cache of 5
                // returns items[5].
                return items.get(oldIndex);
            }
        }
        return null;
    }

    /**
     * 方法：size<br>
     * 功能：当前缓存中的Share数量
     */
    public final int size() {
        return items.size();
    }

    /**
     * 方法：refresh<br>
     * 功能：重新加载指定类型的Share，并返回首先要显示的Share
     */
    public final ShareMessage refresh(int shareType) {
        //refresh
        PutyFileDao dao = PutyFileDao.create(context);
        List pfs = new ArrayList();
        int unreadCount = 0;
        List dirs = new ArrayList();
        // For type 0, unread files come first in reverse DAO order, then directories; unreadCount
        // marks the end of the unread run.
        if (shareType == 0) {
            pfs = dao.getUnreadFiles(juniorId, AppContext.getElderId());
            if (pfs.size() > 0) {
                List newList = new ArrayList();
                for (int x = pfs.size() - 1; x >= 0; x--) {
                    newList.add(pfs.get(x));
                }
                pfs = newList;
            }
            unreadCount = pfs.size();
            dirs = dao.getDirs(juniorId, AppContext.getElderId());
            if (dirs.size() > 0) {
                pfs.addAll(dirs);
            }
        } else if (shareType == 7) {
            // Collected files keep DAO order and leave unreadCount at 0.
            pfs = dao.getCollectedFiles(juniorId, AppContext.getElderId());
        } else {
            pfs = dao.getFilesByType(juniorId, shareType, AppContext.getElderId());
            if (pfs.size() > 0) {
                List newList = new ArrayList();
                for (int x = pfs.size() - 1; x >= 0; x--) {
                    newList.add(pfs.get(x));
                }
                pfs = newList;
            }
            // Here unreadCount counts all typed files, so the return picks the last typed file
            // before the directories.
            unreadCount = pfs.size();
            dirs = dao.getDirsByType(juniorId, shareType, AppContext.getElderId());
            if (dirs.size() > 0) {
                pfs.addAll(dirs);
            }
        }
        // unreadCount was taken before files whose toShareMessage gives null are dropped.
        List<ShareMessage> ss = new ArrayList<ShareMessage>();
        for (Object o : pfs) {
            ShareMessage sm = ((PutyFile) o).toShareMessage();
            if (sm != null) {
                ss.add(sm);
            }
        }
        // Merges only when the type is unchanged and the cache is non-empty; otherwise the new
        // list replaces it and the type is stored.
        if (items.size() > 0 && this.shareType == shareType) {
            if (ss.size() > 0) {
                // Merges only if the new list's last sendTime is not after the cache head's, e.g.
                // 10 against 12. Cached shares missing from ss are then appended.
                if (ss.get(ss.size() - 1).getSendTime() <= items.get(0).getSendTime()) {
                    for (int i = 0; i < items.size(); i++) {
                        // ss grows during the scan, so appended shares are checked too and no id
                        // is added twice.
                        for (int j = ss.size() - 1; j >= 0; j--) {
                            if (items.get(i).getId().equals(ss.get(j).getId())) {
                                break;
                            }
                            if (j == 0) {
                                // Once ss exceeds 1000, setting i to items.size() ends the outer
                                // loop and the rest of the cache is dropped.
                                if (ss.size() > 1000) {
                                    i = items.size();
                                    break;
                                }
                                ss.add(items.get(i));
                            }
                        }
                    }
                    items = ss;
                } else {
                    items = ss;
                }
            } else {
                items = ss;
            }
        } else {
            this.shareType = shareType;
            items = ss;
        }
        // E.g. three unread files return items[2], which is the first unread file the DAO
        // returned. With no unread files the head is returned, and with an empty list, null.
        if (items.size() > 0) {
            if (unreadCount > 0) {
                return items.get(unreadCount - 1);
            }
            return items.get(0);
        } else {
            return null;
        }
    }

    /**
     * 方法：find<br>
     * 功能：缓存中与指定Share同ID的Share，没有时返回null
     */
    public final ShareMessage find(ShareMessage message) {
        for (ShareMessage item : items) {
            if (item.getId().equals(message.getId())) {
                return item;
            }
        }
        return null;
    }

    /**
     * 方法：getPrevious<br>
     * 功能：获取指定Share之前的Share（最多两个）
     */
    public final ArrayList getPrevious(ShareMessage currentMessage) {
        if (currentMessage != null) {
            int i = 0;
            // i ends at items.size() when the share is not cached.
            for (; i < items.size(); i++) {
                if (items.get(i).getId().equals(currentMessage.getId())) {
                    break;
                }
            }
            ArrayList<ShareMessage> previous = new ArrayList<ShareMessage>();
            int newIndex = i - 2;
            // Fast path needs two cached shares before it; e.g. index 2 of [A,B,C,D] gives [B,A].
            if (newIndex >= 0 && i < items.size()) {
                for (i = newIndex + 2 - 1; i >= newIndex; i--) {
                    previous.add(items.get(i));
                }
            } else {
                // Otherwise this loads newer shares onto the head and searches again, since
                // indexes shifted. E.g. B at 1 plus new X gives [X,A,B,C,D] and returns [A,X].
                fetchNewer(currentMessage.getSendTime());
                for (i = 0; i < items.size(); i++) {
                    if (items.get(i).getId().equals(currentMessage.getId())) {
                        break;
                    }
                }
                if (i < items.size()) {
                    int index = i;
                    // Takes at most two, so one or none is possible; a share still uncached gives
                    // an empty list.
                    for (i = index - 1; i >= 0 && i >= index - 2; i--) {
                        previous.add(items.get(i));
                    }
                }
            }
            return previous;
        }
        return new ArrayList<ShareMessage>();
    }

    /**
     * 方法：getNext<br>
     * 功能：获取指定Share之后的Share（最多两个）
     */
    public final ArrayList getNext(ShareMessage currentMessage) {
        if (currentMessage != null) {
            int i = 0;
            for (; i < items.size(); i++) {
                if (items.get(i).getId().equals(currentMessage.getId())) {
                    break;
                }
            }
            ArrayList<ShareMessage> next = new ArrayList<ShareMessage>();
            int newIndex = i + 2;
            // Fast path needs two shares after it; e.g. index 1 of [A,B,C,D] gives [C,D]. An
            // uncached share has i = size and falls through to the fetch.
            if (newIndex >= 0 && newIndex < items.size()) {
                for (i = newIndex - 2 + 1; i <= newIndex; i++) {
                    next.add(items.get(i));
                }
            } else {
                // fetchOlder may trim the head, so the share is searched again; e.g. C in
                // [A,B,C,D] with nothing older still returns [D].
                fetchOlder(currentMessage);
                for (i = 0; i < items.size(); i++) {
                    if (items.get(i).getId().equals(currentMessage.getId())) {
                        break;
                    }
                }
                if (i < items.size()) {
                    int index = i;
                    for (i = index + 1; i < items.size() && i <= index + 2; i++) {
                        next.add(items.get(i));
                    }
                }
            }
            return next;
        }
        return new ArrayList<ShareMessage>();
    }
}
