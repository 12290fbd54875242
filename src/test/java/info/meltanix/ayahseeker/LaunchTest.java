/*
 * Launches from the launcher intent with no query and checks that the title bar, search field and
 * an empty result list are there.
 */
package info.meltanix.ayahseeker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class LaunchTest extends AppTest {

	@Test
	public void launcherOpensTitleBarSearchFieldAndEmptyList() {
		launch(launcherIntent());
		assertNotNull(activity.findViewById(R.id.title_icon));
		assertNotNull(activity.findViewById(R.id.title_bar_website));
		assertNotNull(activity.findViewById(R.id.SearchField));
		assertEquals(0, resultList().getCount());
	}
}
