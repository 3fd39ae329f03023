/*
 * Handles a tap on a grid cell's checkbox and redraws the box. It keeps the shared
 * PhotoSelection.selectedPhotos, selectedCount and the item's selected flag in step. Two limits
 * are checked: the list size, and selectedCount, which starts from the "selectnums" extra and so
 * can count picks made before this grid. Each change is reported to the adapter's listener with
 * the new list size.
 */
package com.welmerex.gaea.client.html.activity.photoupload;

import android.os.Message;
import android.view.View;

import com.welmerex.gaea.client.util.AppUtil;

import java.util.Iterator;

class PhotoSelectListener implements View.OnClickListener {
	final PhotoGridAdapter adapter;
	final int position;
	final PhotoItem item;
	final PhotoViewHolder holder;

	PhotoSelectListener(PhotoGridAdapter adapter, int position, PhotoItem item,
			PhotoViewHolder holder) {
		this.adapter = adapter;
		this.position = position;
		this.item = item;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		String checkpath = ((PhotoItem) PhotoSelection.allPhotos.get(position)).path;
		// Example: with maxCount 3 and selectnums 2, the first pick makes size 1 and selectedCount
		// 3, so the next tap on an unselected photo falls to the limit branch and sends message 0.
		if (PhotoSelection.selectedPhotos.size() < PhotoSelection.maxCount
				&& PhotoSelection.selectedCount < PhotoSelection.maxCount) {
			item.selected = !item.selected;
			if (item.selected) {
				for (Iterator it = PhotoSelection.selectedPhotos.iterator(); it
						.hasNext();) {
					PhotoItem photo = (PhotoItem) it.next();
					if (photo != null
							&& photo.path != null
							&& photo.path.equals(checkpath)) {
						// A path already in the list ends the click without adding it again or
						// changing the counts.
						return;
					}
				}

				holder.checkBox.setImageResource(AppUtil.getResId(
						adapter.activity,
						"R.drawable.exmobi_photo_album_selected"));

				PhotoSelection.selectedPhotos.add(item);
				PhotoSelection.selectedCount++;
				if (adapter.listener != null) {
					adapter.listener.onCountChanged(PhotoSelection.selectedPhotos
							.size());
				}

			} else if (!item.selected) {
				holder.checkBox.setImageResource(AppUtil.getResId(
						adapter.activity,
						"R.drawable.exmobi_photo_album_noselect"));

				PhotoSelection.selectedCount--;
				for (Iterator it = PhotoSelection.selectedPhotos.iterator(); it
						.hasNext();) {
					PhotoItem photo = (PhotoItem) it.next();
					if (photo != null && photo.path != null
							&& photo.path.equals(checkpath)) {
						PhotoSelection.selectedPhotos.remove(photo);
						// The loop stops right after remove, so the iterator is not advanced over
						// the changed list.
						break;
					}
				}
				if (adapter.listener != null) {
					adapter.listener.onCountChanged(PhotoSelection.selectedPhotos
							.size());
				}
				
            }

		} else if (PhotoSelection.selectedPhotos.size() >= PhotoSelection.maxCount
				|| PhotoSelection.selectedCount >= PhotoSelection.maxCount) {
			// at the limit only deselection is allowed
			if (item.selected) {
				item.selected = !item.selected;
				holder.checkBox.setImageResource(AppUtil.getResId(
						adapter.activity,
						"R.drawable.exmobi_photo_album_noselect"));
				PhotoSelection.selectedCount--;
				for (Iterator it = PhotoSelection.selectedPhotos.iterator(); it
						.hasNext();) {
					PhotoItem photo = (PhotoItem) it.next();
					if (photo != null && photo.path != null
							&& photo.path.equals(checkpath)) {
						PhotoSelection.selectedPhotos.remove(photo);
						break;
					}
				}
				if (adapter.listener != null) {
					adapter.listener.onCountChanged(PhotoSelection.selectedPhotos
							.size());
				}

			} else {
				// A pick blocked by the limit sends what 0 to the adapter's handler and changes
				// nothing else.
				Message msg = Message.obtain(adapter.handler, 0);
				msg.sendToTarget();
			}
		} else if (PhotoSelection.selectedCount >= PhotoSelection.maxCount) {
			Message msg = Message.obtain(adapter.handler, 0);
			msg.sendToTarget();
		}
	}
}
