package sk.minotra.inapp.util;

/**
 * Stand-in for the billing service's record of a purchase. The stand-in store never makes one, as
 * it never answers paid.
 */
public class Purchase
{
	private String sku;

	public Purchase(String sku)
	{
		this.sku = sku;
	}

	public String getSku()
	{
		return sku;
	}
}
