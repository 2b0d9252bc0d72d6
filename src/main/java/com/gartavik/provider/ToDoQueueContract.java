package com.gartavik.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ToDoQueueContract
  implements BaseColumns
{

  /** The content:// style URL for this table */
  public static final Uri todosUri = Uri
      .parse("content://com.example.provider.ToDoQueue/todos");


}
