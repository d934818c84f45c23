package it.evrelio.core;

import static it.evrelio.core.Jobs.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Filter;
import android.widget.ListAdapter;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.evrelio.core.login.UserManager;
import it.evrelio.core.model.Position;
import it.evrelio.core.mypg.MYPGManager;
import it.evrelio.core.service.Config;
import it.evrelio.core.service.MyLocation;
import it.evrelio.core.shiny.ShinyStat;
import it.evrelio.core.task.GenericServer;
import it.evrelio.core.task.GenericTaskListener;
import it.evrelio.core.task.Mwrapper;
import it.evrelio.core.view.ACPositionTextView;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.PGListingResponse;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.model.ShinystatRequest;
import it.evrelio.mobile.core.model.User;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CoreApplication.class)
public class CoreJobsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	private static <T> List<T> fetch(String service, Class<T> type, Request request) throws Exception {
		final List<T> answers = new ArrayList<T>();
		new GenericServer<T>(service, type).addListener(new GenericTaskListener<T>() {
			@Override
			public void onTaskCompleted(Request r, T response) {
				answers.add(response);
			}

			@Override
			public void onTaskFailed(Request r) {
				answers.add(null);
			}
		}).process(request);
		await(() -> !answers.isEmpty());
		return answers;
	}

	@Test
	public void searchParsesIntoAListingWithItsRequest() throws Exception {
		Request request = new Request("searchpg").setParam("what", "pizzeria").setParam("where", "Torino");
		PGListingResponse listing = fetch(Mwrapper.getService(), PGListingResponse.class, request).get(0);

		assertTrue(listing.isOk());
		assertEquals("Pizzeria Da Gino", listing.getResults().get(0).getName());
		assertEquals("Torino", listing.getRequest().getParam("where"));
		assertTrue(listing.isPGSearch());
	}

	@Test
	public void loginWithUserAndPasswordThenTheUsersData() throws Exception {
		final List<Object> events = new ArrayList<Object>();
		UserManager.UserManagerListener listener = new UserManager.UserManagerListener() {
			@Override
			public void onLoginComplete(User user) {
				events.add(user);
			}

			@Override
			public void onLoginFailed() {
				events.add("failed");
			}
		};
		UserManager users = UserManager.getInstance();
		users.addListener(listener);
		try {
			users.login("mario.rossi", "sbagliata");
			await(() -> !events.isEmpty());
			assertEquals("failed", events.remove(0));
			assertNull(users.getAccessToken());

			users.login("mario.rossi", "Torino2026!");
			await(() -> !events.isEmpty());
			assertEquals("Mario", ((User) events.get(0)).getFirstname());
			assertTrue(users.isAuthenticated());
			assertEquals("mario.rossi@posta.example", users.getUser().getEmail());
		} finally {
			users.removeListener(listener);
			users.logout();
		}
	}

	@Test
	public void favouritesAddListAndRemove() throws Exception {
		UserManager.getInstance().setAccessToken("tok-giulia");
		Response detail = fetch(Mwrapper.getService(), Response.class, new Request("detailpg").setParam("id", "10004")).get(0);
		final List<MYPGManager.Mode> done = new ArrayList<MYPGManager.Mode>();
		MYPGManager.MYPGListener listener = new MYPGManager.MYPGListener() {
			@Override
			public void onMYPGError(MYPGManager.Mode mode) {
				done.add(null);
			}

			@Override
			public void onMYPGSuccess(MYPGManager.Mode mode) {
				done.add(mode);
			}
		};
		MYPGManager favourites = MYPGManager.getInstance();
		favourites.addListener(listener);
		try {
			favourites.addToFavourites(context, detail.getDetail());
			await(() -> !done.isEmpty());
			assertEquals(MYPGManager.Mode.ADD_FAVORITE, done.remove(0));

			favourites.loadFavorites(context);
			await(() -> !done.isEmpty());
			assertEquals(MYPGManager.Mode.GET_FAVORITES, done.remove(0));
			assertEquals("Farmacia San Carlo", favourites.getFavourites().get(0).getName());

			favourites.removeFavourite(context, favourites.getFavourites().get(0));
			await(() -> !done.isEmpty());
			assertTrue(done.remove(0) != null);
			favourites.loadFavorites(context);
			await(() -> !done.isEmpty());
			assertTrue(favourites.getFavourites().isEmpty());
		} finally {
			favourites.removeListener(listener);
			UserManager.getInstance().removeAccessToken();
		}
	}

	@Test
	public void shinyStatHitReachesTheServer() throws Exception {
		String marker = "test-" + System.nanoTime();
		ShinystatRequest hit = ShinyStat.RequestBuilder.builder().start("detail").pag(marker).build();
		ShinyStat.getInstance().trace(hit);
		await(() -> read("http://127.0.0.1:" + Integer.getInteger("stub.port", 18765) + "/shinystat/_hits").contains(marker));
		assertTrue(read("http://127.0.0.1:" + Integer.getInteger("stub.port", 18765) + "/shinystat/_hits").contains("\"UKEY\":\"pgmobile\""));
	}

	@Test
	public void placeTypedIntoThePositionFieldReturnsPlaces() throws Exception {
		ACPositionTextView field = new ACPositionTextView(context, null);
		final ListAdapter adapter = field.getAdapter();
		final int[] published = {-1};
		((android.widget.Filterable) adapter).getFilter().filter("Tor", new Filter.FilterListener() {
			@Override
			public void onFilterComplete(int count) {
				published[0] = count;
			}
		});
		await(() -> published[0] >= 0);
		assertTrue(adapter.getCount() > 0);
		assertEquals("Torino", ((Position) adapter.getItem(0)).getCity());
	}

	@Test
	public void locationFixReachesTheObserversAsAPlace() throws Exception {
		shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		final List<Object> positions = new ArrayList<Object>();
		MyLocation myLocation = MyLocation.getInstance();
		myLocation.buildGoogleApiClient();
		myLocation.connect();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		java.util.Observer observer = (o, position) -> positions.add(position);
		myLocation.addObserver(observer);
		try {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(45.4642);
			fix.setLongitude(9.19);
			fix.setTime(System.currentTimeMillis());
			shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
			await(() -> !positions.isEmpty());
			assertEquals("Milano", ((Position) positions.get(0)).getCity());
			assertEquals(9.19f, myLocation.getPosition().getLongitude(), 0.01f);
		} finally {
			myLocation.deleteObservers();
			myLocation.disconnect();
		}
	}

	@Test
	public void configKeepsValuesAndRefreshBringsTheDefaultsBack() {
		Config config = Config.getInstance();
		String url = config.getUrl(Mwrapper.getService());
		ArrayList<String> recents = new ArrayList<String>();
		recents.add("{\"city\":\"Roma\",\"lat\":41.9}");
		recents.add("pizzeria, Torino");
		config.set("http.mwrapper.prod.host", "altro.example").set("recents.wearsearch", recents);

		assertEquals("altro.example", context.getSharedPreferences("it.evrelio.mobile.config", 0)
				.getString("it.evrelio.mobile.http.mwrapper.prod.host", null));
		assertEquals(recents, Config.getInstance().getStringList("recents.wearsearch"));

		Config.refresh();
		assertEquals(url, config.getUrl(Mwrapper.getService()));
		assertEquals(recents, config.getStringList("recents.wearsearch"));
		assertTrue(config.isProd());
	}

	private static String read(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
			return s.hasNext() ? s.next() : "";
		} finally {
			in.close();
		}
	}
}
