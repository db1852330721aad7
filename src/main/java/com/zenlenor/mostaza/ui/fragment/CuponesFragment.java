/*
 * Shows a coupons screen made of a promo image carousel, a list of coupon groups fetched from the
 * server, and two tab bars that mirror those groups. onCreateView inflates the layout, then
 * initViews starts the groups request, sizes the carousel, wires both tab bars and the list's
 * scroll listener, and requests the carousel images; a separate request counts the user's coupons
 * for the host activity. Group tabs are added to both bars in the order of the shared groups list,
 * so a tab's index is the group's index there. The second tab bar appears only once the first has
 * scrolled under the app bar, and selecting a tab in either bar scrolls the page and selects the
 * same index in the other bar.
 */
package com.zenlenor.mostaza.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.CuponDTO;
import com.zenlenor.mostaza.dto.GroupDTO;
import com.zenlenor.mostaza.dto.HomeItemDTO;
import com.zenlenor.mostaza.dto.SliderHomeDTO;
import com.zenlenor.mostaza.network.ServiceGeneratorAdmin;
import com.zenlenor.mostaza.network.client.GroupsClient;
import com.zenlenor.mostaza.network.client.HomeClient;
import com.zenlenor.mostaza.ui.adapter.GroupAdapterCupons;
import com.zenlenor.mostaza.ui.adapter.HomeCarouselPagerAdapter;
import com.zenlenor.mostaza.ui.adapter.ImageSliderAdapter;
import com.zenlenor.mostaza.util.Constants;
import com.zenlenor.mostaza.util.DialogUtils;
import com.zenlenor.mostaza.util.LocationUtils;
import com.zenlenor.mostaza.util.NetworkUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CuponesFragment extends Fragment {
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_cupons, container, false);
		initViews(rootView);
		// The bottom navigation bar belongs to the host activity's layout, not this fragment's, so
		// it is looked up through the context cast to FragmentActivity; it is later handed to the
		// slider adapter.
		bottomNavigationBar = ((FragmentActivity) getContext()).findViewById(R.id.bottom_navigation);
		// Runs independently of the views set up above; it sends a request only when a stored
		// login token exists.
		fetchCouponsCount();
		return rootView;
	}

	private View rootView;
	private ViewPager viewPager;
	private LinearLayout pageIndicator;
	private TabLayout tabLayout;
	private RecyclerView recyclerViewCupons;
	private GroupAdapterCupons groupAdapter;
	private Timer timer;
	private boolean timerWorking = false;
	private BottomNavigationView bottomNavigationBar;

	private List<HomeItemDTO> items;

	/**
	 * These three are parsed once, when the class loads; Color.parseColor throws
	 * IllegalArgumentException on a string it cannot parse, which would fail class initialization.
	 */
	private static int mainColor = Color.parseColor(Constants.MAIN_COLOR);
	private static int fontColor = Color.parseColor(Constants.FONT_COLOR);
	private static int iconsColor = Color.parseColor(Constants.ICONS_COLOR);
	private HomeCarouselPagerAdapter homeCarouselPagerAdapter;

	private void initViews(View rootView) {
		// Called before tabLayout, tabLayout2, recyclerViewCupons and groupAdapter are assigned
		// below. Its Retrofit callbacks run later on the main thread, after initViews has
		// returned, so those fields are set by the time the response fills them.
		getGroups();


		viewPager = rootView.findViewById(R.id.cupons_carousel);
		pageIndicator = rootView.findViewById(R.id.pageIndicator);

		//------------parametros para cupones-------------------------
		int heightPx =(int)(getResources().getDisplayMetrics().widthPixels * 0.5958);
		// The carousel height follows the screen width at a fixed ratio, e.g. a 1080 px wide
		// screen gives (int)(1080 × 0.5958) = 643 px.
		setHeightToView(viewPager,heightPx);
		View firstChild = pageIndicator.getChildAt(0);
		if (firstChild != null) {
			// Marca el primer indicador como activo
			((ImageView) firstChild).setImageResource(R.drawable.ic_boton_on_2);
		}


		tabLayout = rootView.findViewById(R.id.tab_layout_cupons);

		int normalColor = getResources().getColor(R.color.colorBlack01);
		int selectedColor = getResources().getColor(R.color.colorPrimary);

		// Aplicar colores al TabLayout
		tabLayout.setTabTextColors(normalColor, selectedColor);

		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Obtener el texto del elemento seleccionado
				tab.setText(tab.getText().toString());
				// The title is matched against group names case-insensitively; no match gives -1,
				// which fails the range check below so the other bar is left unchanged.
				String selectedText =  tab.getText().toString();
				position=findGroupPositionByTitle(selectedText);
				scrollToGroupPosition(position);
				if (position >= 0 && position < tabLayout2.getTabCount()) {
					// Selecting tabLayout2 fires its own listener, which selects this same index
					// back on tabLayout; that tab is already selected, so only the empty
					// onTabReselected runs and the exchange stops.
					tabLayout2.getTabAt(position).select();
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				tab.setText(tab.getText().toString());
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

				// No necesitas implementar nada aquí
			}
		});





		recyclerViewCupons = rootView.findViewById(R.id.recyclerViewCupons);
		recyclerViewCupons.setLayoutManager(new LinearLayoutManager(getContext()));

		// Inicializa el adaptador
		groupAdapter = new GroupAdapterCupons(getContext(),groups);


		// Each scroll of the list moves the indicator of both tab bars to the first visible group.
		recyclerViewCupons.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				updateTabLayoutOnScroll();
				updateTabLayoutOnScroll2();
			}
		});


		setupTabLayoutVisibility();

		getSliderHomeCarrousel();

	}

	private void getSliderHomeCarrousel() {
		ServiceGeneratorAdmin.createService(HomeClient.class, (Activity) getContext(), new Runnable() {
			@Override
			public void run() {
				getSliderHomeCarrousel();
			}
		}).sliders_home_promos().enqueue(new Callback<List<SliderHomeDTO>>() {
			@Override
			public void onResponse(Call<List<SliderHomeDTO>> call, Response<List<SliderHomeDTO>> response) {
				// The response can arrive after the fragment is detached; requireContext below
				// would throw then, so the result is dropped.
				if(!isAdded()){
					return;
				}
				if(response.isSuccessful()){
					List<SliderHomeDTO> dtoList = response.body();
					if(dtoList!=null){
						List<String> imageUrlList= new ArrayList<>();
						for(SliderHomeDTO dto : dtoList){

							imageUrlList.add(dto.getImageUrl());
						}
						// The URL list and dtoList keep the same order, so image i corresponds to
						// slider entry i.
						ImageSliderAdapter imageSliderAdapter =  new ImageSliderAdapter(requireContext(), imageUrlList,viewPager,pageIndicator, false, bottomNavigationBar,dtoList);

						imageSliderAdapter.setupSlider();
					}
				}
			}

			@Override
			public void onFailure(Call<List<SliderHomeDTO>> call, Throwable t) {

			}
		});

	}

	/**
	 * Shared by the adapter, the tab lookup and both group responses; it is cleared and refilled
	 * in place on each successful response.
	 */
	List<GroupDTO> groups = new ArrayList<>();


	private void setupTabLayoutVisibility() {
		final TabLayout tabLayout = rootView.findViewById(R.id.tab_layout_cupons);
		tabLayout2 = rootView.findViewById(R.id.tab_layout_cupons2);
		AppBarLayout appBarLayout = rootView.findViewById(R.id.appBarLayout);

		NestedScrollView nestedScrollView = rootView.findViewById(R.id.nestedScrollViewCupons);
		nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
			@Override
			public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				int[] tabLocation = new int[2];
				tabLayout.getLocationOnScreen(tabLocation);
				int tabTop = tabLocation[1];

				int[] appBarLocation = new int[2];
				appBarLayout.getLocationOnScreen(appBarLocation);
				int appBarBottom = appBarLocation[1] + appBarLayout.getHeight();

				// Verifica si el TabLayout está fuera del área visible del usuario
				if (tabTop >= appBarBottom) {
					// While the first tab bar's top is still at or below the app bar's bottom edge
					// it is on screen, so the copy is hidden.
					tabLayout2.setVisibility(View.GONE);
				} else {
					tabLayout2.setVisibility(View.VISIBLE);
					View Elevation=rootView.findViewById(R.id.elevation_cupons2);

					Elevation.setVisibility(View.VISIBLE);
					int normalColor = ContextCompat.getColor(requireContext(), R.color.colorBlack01);
					int selectedColor = ContextCompat.getColor(requireContext(), R.color.colorPrimary);

					// Aplicar colores al TabLayout
					tabLayout2.setTabTextColors(normalColor, selectedColor);

					// This branch runs on every scroll event while the copy is visible, so the old
					// listener is removed first to keep exactly one registered.
					tabLayout2.clearOnTabSelectedListeners();
					tabLayout2.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
						@Override
						public void onTabSelected(@NonNull TabLayout.Tab tab) {
							String tabTitle = tab.getText().toString();
							position = findGroupPositionByTitle(tabTitle);
							scrollToGroupPosition2(position);

							// Verificar si la posición calculada es válida antes de seleccionar la pestaña
							if (position >= 0 && position < tabLayout.getTabCount()) {
								tabLayout.getTabAt(position).select();
							}
						}

						@Override
						public void onTabReselected(@NonNull TabLayout.Tab tab) {

						}

						@Override
						public void onTabUnselected(@NonNull TabLayout.Tab tab) {

						}
					});
				}
			}
		});
	}

	private void updateTabLayoutOnScroll() {
		if (recyclerViewCupons != null && groupAdapter != null) {
			LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerViewCupons.getLayoutManager();
			if (layoutManager != null) {
				// findFirstVisibleItemPosition counts partly visible items too; its index is used
				// directly as a tab index because tabs were added in group order.
				int firstCompletelyVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();


				// Verifica si la posición es válida y, si es así, actualiza el TabLayout
				if (firstCompletelyVisibleItemPosition != RecyclerView.NO_POSITION) {
					// setScrollPosition only moves the indicator and text highlight without
					// selecting the tab, so the selection listeners do not fire while scrolling.
					tabLayout.setScrollPosition(firstCompletelyVisibleItemPosition, 0f, true);
				}

			}
		}
	}

	private void updateTabLayoutOnScroll2() {
		if (recyclerViewCupons != null && groupAdapter != null) {
			LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerViewCupons.getLayoutManager();
			if (layoutManager != null) {
				int firstCompletelyVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

				// Verifica si la posición es válida y, si es así, actualiza el TabLayout
				if (firstCompletelyVisibleItemPosition != RecyclerView.NO_POSITION) {
					tabLayout2.setScrollPosition(firstCompletelyVisibleItemPosition, 0f, true);
				}
			}
		}
	}

	private int currentVisibleItemPosition = -1;
	TabLayout tabLayout2;
	/**
	 * Last index found by findGroupPositionByTitle, shared by both tab listeners; -1 when a title
	 * matched no group.
	 */
	int position=0;

	private void scrollToGroupPosition(int position) {
		if (position >= 0 && position < groupAdapter.getItemCount()) {
			// Obtener la vista del grupo en la posición deseada
			RecyclerView.ViewHolder viewHolder = recyclerViewCupons.findViewHolderForAdapterPosition(position);
			// A null holder means the target row has no bound view right now, and the scroll is
			// skipped.
			if (viewHolder != null) {
				// The group's top inside the list already includes the heights of all the groups
				// above it, whatever their sizes. The tab bar's Y is added to it.
				int itemPositionOffset = viewHolder.itemView.getTop();

				// Tomar la posición vertical del TabLayout
				int tabLayoutHeight = (int) tabLayout.getY();

				// Agregar el offset de la posición al TabLayout original
				int totalOffset = tabLayoutHeight + itemPositionOffset;

				// Example: a tab bar at y = 600 and a group whose top is 1200 inside the list
				// scrolls to 1800.
				NestedScrollView nestedScrollView = requireView().findViewById(R.id.nestedScrollViewCupons);
				nestedScrollView.smoothScrollTo(0, totalOffset);
			}
		}
	}
	private void scrollToGroupPosition2(int position) {
		if (position >= 0 && position < groupAdapter.getItemCount()) {
			RecyclerView.ViewHolder viewHolder = recyclerViewCupons.findViewHolderForAdapterPosition(position);
			if (viewHolder != null) {
				// Unlike scrollToGroupPosition, the offset is estimated from the target row's own
				// height scaled by returnPosition, rather than read from the row's top.
				int itemHeight = viewHolder.itemView.getHeight();


				// Tomar la posición vertical del TabLayout
				int tabLayoutHeight = (int) tabLayout2.getY();
				// Calcular el total de desplazamiento
				double totalOffset = tabLayoutHeight + (itemHeight*returnPosition(position));


				NestedScrollView nestedScrollView = requireView().findViewById(R.id.nestedScrollViewCupons);
				nestedScrollView.smoothScrollTo(0, (int) totalOffset);
			}
		}
	}


	private int findGroupPositionByTitle(String title) {
		// Convertir el título a minúsculas para hacer una comparación más robusta
		String lowercaseTitle = title.toLowerCase();

		// Returns the first match, so with duplicate names (ignoring case) the earlier group wins.
		for (int i = 0; i < groups.size(); i++) {
			// Convertir el nombre del grupo a minúsculas para hacer una comparación más robusta
			String lowercaseGroupName = groups.get(i).getName().toLowerCase();

			// Comparar los títulos en minúsculas
			if (lowercaseGroupName.equals(lowercaseTitle)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Needs the view to already have layout params from inflation; the new height takes effect on
	 * the next layout pass.
	 */
	private void setHeightToView(View view, int heightPx) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.height =heightPx;
		view.setLayoutParams(layoutParams);
	}

	private void getGroups() {
		// With a location the request is filtered by latitude and longitude; otherwise the
		// parameterless listGroups is used, and both branches handle the response in the same way.
		Location location= LocationUtils.getCurrentLocation(requireContext());
		if(location!=null){
		// The Runnable handed to createService calls getGroups again, restarting the whole request
		// including the location lookup.
		ServiceGeneratorAdmin.createService(GroupsClient.class, (Activity) getContext(), new Runnable() {
			@Override
			public void run() {
				getGroups();
			}
		}).listGroups(location.getLatitude(),location.getLongitude()).enqueue(new Callback<List<GroupDTO>>() {
			@Override
			public void onResponse(Call<List<GroupDTO>> call, Response<List<GroupDTO>> response) {
				// A null or empty body shows the "no promos" dialog and leaves the groups, tabs
				// and adapter as they were.
				if (response == null || response.body() == null || response.body().size() <= 0) {
					DialogUtils.getInstance().showBasicDialog(getActivity(), R.string.ups, R.string.no_hay_promos);
					return;
				}
				groups.clear();
				groups.addAll(response.body());

				// Both bars receive the same titles in the same order, keeping tab index, tab
				// title and group index aligned for findGroupPositionByTitle.
				for (GroupDTO group : groups) {
					tabLayout.addTab(tabLayout.newTab().setText(group.getName()));
					tabLayout2.addTab(tabLayout2.newTab().setText(group.getName()));
				}
				View firstCompletelyVisibleItemPosition=rootView.findViewById(R.id.elevation_cupons);
				firstCompletelyVisibleItemPosition.setVisibility(View.VISIBLE);

				// Configura el RecyclerView con el adaptador
				recyclerViewCupons.setAdapter(groupAdapter);
				// groupAdapter was built with this same groups list object, and the adapter is
				// attached only once data exists.
				groupAdapter.notifyDataSetChanged();

			}

			@Override
			public void onFailure(Call<List<GroupDTO>> call, Throwable t) {
				try {
					// The error dialog appears only when a connection is reported, and any
					// exception while checking or showing it is swallowed.
					if (NetworkUtils.checkInternetConnection())
						DialogUtils.getInstance().showBasicDialog(getActivity(), R.string.error, R.string.error_promos);
				} catch (Exception e) { }
			}
		});
	}else{
			ServiceGeneratorAdmin.createService(GroupsClient.class, (Activity) getContext(), new Runnable() {
				@Override
				public void run() {
					getGroups();
				}
			}).listGroups().enqueue(new Callback<List<GroupDTO>>() {
				@Override
				public void onResponse(Call<List<GroupDTO>> call, Response<List<GroupDTO>> response) {
					// Same handling as the location branch: no dialog-free path for an empty
					// result, and existing tabs stay untouched.
					if (response == null || response.body() == null || response.body().size() <= 0) {
						DialogUtils.getInstance().showBasicDialog(getActivity(), R.string.ups, R.string.no_hay_promos);
						return;
					}
					groups.clear();
					groups.addAll(response.body());

					for (GroupDTO group : groups) {
						tabLayout.addTab(tabLayout.newTab().setText(group.getName()));
						tabLayout2.addTab(tabLayout2.newTab().setText(group.getName()));
					}
					View firstCompletelyVisibleItemPosition=rootView.findViewById(R.id.elevation_cupons);
					firstCompletelyVisibleItemPosition.setVisibility(View.VISIBLE);

					// Configura el RecyclerView con el adaptador
					recyclerViewCupons.setAdapter(groupAdapter);
					groupAdapter.notifyDataSetChanged();

				}

				@Override
				public void onFailure(Call<List<GroupDTO>> call, Throwable t) {
					try {
						if (NetworkUtils.checkInternetConnection())
							DialogUtils.getInstance().showBasicDialog(getActivity(), R.string.error, R.string.error_promos);
					} catch (Exception e) { }
				}
			});

		}
	}

	/**
	 * Implemented by a host activity that wants the coupon count; hosts that do not implement it
	 * receive nothing.
	 */
	public interface CouponsCountListener {
		void onCouponsCountReceived(int count);
	}
	private void fetchCouponsCount() {
		// An absent token reads as the empty default, and then no request is sent at all.
		SharedPreferences sharedPreferences = requireActivity().getSharedPreferences("login_credentials", Context.MODE_PRIVATE);
		String token = sharedPreferences.getString("token", "");

		if (token.length() > 0) {
			ServiceGeneratorAdmin.createService(GroupsClient.class, requireActivity(), new Runnable() {
				@Override
				public void run() {
					fetchCouponsCount();
				}
			}).getCoupons("Bearer " + token).enqueue(new Callback<List<CuponDTO>>() {
				@Override
				public void onResponse(Call<List<CuponDTO>> call, Response<List<CuponDTO>> response) {
					// A non-successful response, a null body or a failure leaves the activity
					// without a count.
					if (response.isSuccessful()) {
						List<CuponDTO> coupons = response.body();
						if (coupons != null) {
							int count = coupons.size();
							// Notify the Activity about the count
							if (getActivity() instanceof CouponsCountListener) {
								((CouponsCountListener) getActivity()).onCouponsCountReceived(count);
							}
						}
					}
				}

				@Override
				public void onFailure(Call<List<CuponDTO>> call, Throwable t) {
				}
			});
		}
	}
	double returnPosition(int index){
		// Multiplier used by scrollToGroupPosition2: indices 0 to 2 add 1.5, larger indices add
		// 1.7, e.g. 2 → 3.5 and 3 → 4.7.
		if(index>2){
			return index+1.7;
		}else {
			return index+1.5;
		}
	}
}
