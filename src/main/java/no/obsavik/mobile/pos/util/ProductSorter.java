package no.obsavik.mobile.pos.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import no.obsavik.mobile.pos.data.Product;

/**
 * Decides that an exact match should appear first (productId, barcode, name).
 * Then a name word match, and then contains-a-partialMatch.
 * Exact Id match
 * Exact Barcode match
 * Exact name match
 * Name contains any hit on any search word
 * Id contains
 * Barcode contains
 */
public class ProductSorter {
    /**
     * Priorities run 1 (best) to 7 (no match); the sort is stable, so products with equal priority
     * keep their input order. The input list is never modified.
     */
    public List<Product> sortProducts(List<Product> products, final String searchName) {
        if (searchName == null || searchName.trim().isEmpty()) {
            // A blank or whitespace-only search skips scoring entirely, so the result is the same
            // products in the same order.
            return new ArrayList<>(products);  // Return a copy to avoid modifying the input list
        }

        final String searchNameLower = searchName.trim().toLowerCase();
        // Splitting on runs of whitespace gives the words for the name-word check, e.g. "red
        // apple" gives ["red", "apple"].
        final String[] searchWords = searchNameLower.split("\\s+");

        // Create a list of wrapper objects to hold the product and its priority
        List<ProductWithPriority> productsWithPriority = new ArrayList<>();
        for (Product product : products) {
            int priority = getPriorityScore(product, searchNameLower, searchWords);
            productsWithPriority.add(new ProductWithPriority(product, priority));
        }

        // Sort the wrapper objects based on their priority
        Collections.sort(productsWithPriority, Comparator.comparingInt(p -> p.priority));

        // Extract the sorted products from the wrapper objects
        List<Product> sortedProducts = new ArrayList<>();
        for (ProductWithPriority p : productsWithPriority) {
            sortedProducts.add(p.product);
        }
        return sortedProducts;
    }

    private int getPriorityScore(Product product, String searchTermLower, String[] searchWords) {
        // getId() and getName() are dereferenced without a null check, so a product with a null id
        // or name throws here.
        if (product.getId().equalsIgnoreCase(searchTermLower)) {
            return 1;
        }
        if (product.getBarcode() != null && product.getBarcode().equalsIgnoreCase(searchTermLower)) {
            return 2;
        }
        if (product.getName().equalsIgnoreCase(searchTermLower)) {
            return 3;
        }
        // Word matches compare whole words only, so the search "app" does not match the name
        // "apple pie", while "apple" does.
        if (anyWordMatchesName(product.getName(), searchWords)) {
            return 4;
        }
        if (product.getId().toLowerCase().contains(searchTermLower)) {
            return 5;
        }
        // The checks go in a fixed order and the first hit wins, so a product matching several
        // rules gets its lowest number.
        if (product.getBarcode() != null && product.getBarcode().toLowerCase().contains(searchTermLower)) {
            return 6;
        }
        return 7;  // No match
    }

    private boolean anyWordMatchesName(String productName, String[] searchWords) {
        // Both sides are lower-cased; the search words were lower-cased by the caller.
        List<String> nameWords = Arrays.asList(productName.toLowerCase().split("\\s+"));
        for (String searchWord : searchWords) {
            if (nameWords.contains(searchWord)) {
                return true;
            }
        }
        return false;
    }

    // Helper class to hold a product and its priority score
    private static class ProductWithPriority {
        Product product;
        int priority;

        ProductWithPriority(Product product, int priority) {
            this.product = product;
            this.priority = priority;
        }
    }
}
