package com.welmerex.gaea.client.html.view;

/**
 * Which data columns (by letter, "A" first) give a column chart's values and their links: the
 * column chart's name for a {@link ColumnMapping}.
 */
public class Column extends ColumnMapping {
}
