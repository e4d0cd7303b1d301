package TeltaRen;

import java.util.ArrayList;
import java.util.List;

/** Rows of one table written together. */
final class RowBatch
{
	final List<Row> rows = new ArrayList<Row>();

	RowBatch(Row row)
	{
		// A batch is never empty: it starts with the row that opened it.
		rows.add(row);
	}
}
