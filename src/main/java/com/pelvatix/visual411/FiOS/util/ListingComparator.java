package com.pelvatix.visual411.FiOS.util;

import com.pelvatix.visual411.FiOS.constant.ListingType;
import com.pelvatix.visual411.FiOS.constant.SortType;
import com.pelvatix.visual411.FiOS.data.model.ListingItem;

import java.util.Comparator;
import java.util.Map;

/**
 * Listings of the same type are ordered by the sort property alone. When the types differ and
 * either is PAID, type priority decides first. Otherwise the property decides and type priority
 * breaks ties.
 */
public class ListingComparator implements Comparator<ListingItem>{

	/**
	 * The SortType the user has chosen to sort the list by
	 */
	private SortType sortType;
	
	public ListingComparator(SortType pSortType) {
		// Must not be null; compare dereferences it.
		sortType = pSortType;
	}
	
	/**
	 * @return the sortType
	 */
	public SortType getSortType() {
		return sortType;
	}
	/**
	 * @param sortType the sortType to set
	 */
	public void setSortType(SortType sortType) {
		this.sortType = sortType;
	}

	@Override
	public int compare(ListingItem x, ListingItem y) {

		// Name, type and distance are dereferenced below, and rank is too for the rank sort, so
		// they must be non-null.
		String xName = x.getName();
		String yName = y.getName();
		ListingType xType = x.getType();
		ListingType yType = y.getType();
		Double xRank = x.getRank();
		Double yRank = y.getRank();
		Double xDistance = x.getDistance();
		Double yDistance = y.getDistance();
		Double xUnifiedFees = x.getUnifiedFees();
		Double yUnifiedFees = y.getUnifiedFees();
		
		// A lower getOrder() sorts first; e.g. orders 1 and 3 give -2, placing x first.
		int priorityOrder = xType.getOrder() - yType.getOrder();
		int propertyOrder;

		if(getSortType().equals(SortType.Name)){
			// Sort 	by 	1. name 	2. distance
			propertyOrder = xName.compareToIgnoreCase(yName); 
			
			if (propertyOrder == 0) {
				// Equal names, ignoring case, are ordered by ascending distance.
				propertyOrder = xDistance.compareTo(yDistance);
			}
		}else if(getSortType().equals(SortType.Coupon) || getSortType().equals(SortType.Distance)){
			//Sort 	by 	1. distance 2. name
			propertyOrder = xDistance.compareTo(yDistance);
			if (propertyOrder == 0) {
				propertyOrder = xName.compareToIgnoreCase(yName);
			}
		}
		else{
			// Rank sort type
			if (xRank < yRank || xRank > yRank) {
				// A lower rank comes first. Equal ranks fall back to distance, then to the enum
				// order of the types.
				propertyOrder = xRank.compareTo(yRank);
			} else if (xDistance < yDistance || xDistance > yDistance) {
				propertyOrder = xDistance.compareTo(yDistance);

			} else {
				propertyOrder = xType.compareTo(yType);
			}
		}
		
		//If they're both the same type
		boolean isSameListingType = xType == yType;
		
		int DESC = -1;  // descending order  since the compare is ascending order 
		
		int c;
		if (isSameListingType) {
			switch (xType) {
			case PAID:
				// these comparisons are computed but do not affect the resulting order
				xDistance.compareTo(yDistance);		
				
				int feesOrder = xUnifiedFees.compareTo(yUnifiedFees);
				if (feesOrder != 0) {
					feesOrder = feesOrder * DESC;
				}
				
				Map<String, Double> xEcommerce      = x.getEcommerce();
				Map<String, Double> yEcommerce	   = y.getEcommerce();
				Integer             xEcommerceCount = xEcommerce == null ? 0 : xEcommerce.size();
				Integer	            yEcommerceCount = yEcommerce == null ? 0 : yEcommerce.size();
				
				int ecommerceOrder = xEcommerceCount.compareTo(yEcommerceCount);
				if (ecommerceOrder != 0) {
					ecommerceOrder = ecommerceOrder * DESC;
				}
				break;
			default:
				break;
			}
			// Within one type only the sort property decides.
			c = propertyOrder;
		} else{
			if ((xType == ListingType.PAID) || (yType == ListingType.PAID)) {
				// a paid listing is ordered by type priority first
				if (priorityOrder != 0) {
					c = priorityOrder;
				} else {
					c = propertyOrder;
				}
			} else {
				// neither is paid: the sort property decides, type priority breaks ties
				if (propertyOrder != 0) {
					c = propertyOrder;
				} else {
					c = priorityOrder;
				}
			} //end both x and y are not paid.
		} //end different types
		
		return c;
	}
	
}
