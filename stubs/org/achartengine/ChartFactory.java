// Stand-in for AChartEngine's ChartFactory (org.achartengine, named org.a by the callers):
// a(...) makes the line-chart view.
package org.a;

import android.content.Context;

public class a_2 {

	public static b_2 a(Context context, org.a.b.c_2 dataset, org.a.c.d_2 renderer) {
		return new b_2(context, dataset, renderer);
	}
}
