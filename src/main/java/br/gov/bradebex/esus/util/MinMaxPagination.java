/*
 * Splits an inclusive id range into consecutive windows for paging through rows.
 */
package br.gov.bradebex.esus.util;

import java.util.Iterator;

import lombok.AllArgsConstructor;
import lombok.RequiredArgsConstructor;

/**
 * Windows of {@code size} ids from min to max, bounds inclusive; none when min or max is null.
 */
@RequiredArgsConstructor
public class MinMaxPagination implements Iterable<MinMaxPagination.FromTo> {

	private final Long min;
	private final Long max;
	private final int size;

	public boolean hasPages() {
		return min != null && max != null;
	}

	@Override
	public Iterator<FromTo> iterator() {
		return new Iterator<FromTo>() {
			private Long next = hasPages() ? min : null;

			@Override
			public boolean hasNext() {
				return next != null && next <= max;
			}

			@Override
			public FromTo next() {
				// The last window is cut at max: min 1, max 10 and size 4 give 1-4, 5-8, then
				// 9-10.
				FromTo page = new FromTo(next, Math.min(next + size - 1, max));
				// Moving past to makes hasNext false once the window ending at max has been
				// returned.
				next = page.to + 1;
				return page;
			}
		};
	}

	@AllArgsConstructor
	public static class FromTo {
		public final Long from;
		public final Long to;
	}
}
