package no.obsavik.mobile.pos.data;

public class ParkOrdersContext {
    /**
     * Clears out the currently selected orders and resets the POS state.
     */
    private boolean resetCart; /* true this is the basic use case */
    /**
     * Asks whether a receipt should be given
     */
    private boolean askForReceipt; /* true this is the basic use case */
    /**
     * Triggers print of the final receipt
     */
    private boolean printReceipt;  /* false this is the basic use case */
    /**
     * Triggers the print of kitchen receipts
     */
    private boolean printKitchenReceipt; /* true this is the basic use case */
    /**
     * Update what has been produced
     */
    private boolean updateProducedQty; /* true this is the basic use case */
    /**
     * Unlocks the active cart
     */
    private boolean unlock; /* true this is the basic use case */
    /**
     * The final state of the orders
     */
    private int orderState = 0; /* 0 is the basic use case */

    /**
     * Private so contexts come only through Builder(); orderState keeps its field default of 0.
     */
    private ParkOrdersContext() {
        resetCart = true;
        askForReceipt = true;
        printReceipt = false;
        printKitchenReceipt = true;
        updateProducedQty = true;
        unlock = true;
    }

    /**
     * Capitalised factory name, called as ParkOrdersContext.Builder(), which shares the name of
     * the inner class.
     */
    public static Builder Builder() {
        // Builder wraps a fresh context whose constructor already set the basic-use-case defaults,
        // so callers only set the flags that differ.
        return new ParkOrdersContext().new Builder();
    }

    public class Builder {

        private Builder() {}

        public Builder setResetCart(boolean resetCart) {
            ParkOrdersContext.this.resetCart = resetCart;
            return this;
        }

        public Builder setAskForReceipt(boolean askForReceipt) {
            ParkOrdersContext.this.askForReceipt = askForReceipt;
            return this;
        }

        public Builder setPrintReceipt(boolean printReceipt) {
            ParkOrdersContext.this.printReceipt = printReceipt;
            return this;
        }

        public Builder setPrintKitchenReceipt(boolean printKitchenReceipt) {
            ParkOrdersContext.this.printKitchenReceipt = printKitchenReceipt;
            return this;
        }

        public Builder setUpdateProducedQty(boolean updateProducedQty) {
            ParkOrdersContext.this.updateProducedQty = updateProducedQty;
            return this;
        }

        public Builder setUnlock(boolean unlock) {
            ParkOrdersContext.this.unlock = unlock;
            return this;
        }

        public Builder setOrderState(int orderState) {
            ParkOrdersContext.this.orderState = orderState;
            return this;
        }

        public ParkOrdersContext build() {
            // Returns the same instance the builder mutates, so any setter called after build()
            // still changes the built context.
            return ParkOrdersContext.this;
        }

    }

    public boolean withResetCart() {
        return resetCart;
    }

    public boolean withAskForReceipt() {
        return askForReceipt;
    }

    public boolean withPrintReceipt() {
        return printReceipt;
    }

    public boolean withPrintKitchenReceipt() {
        return printKitchenReceipt;
    }

    public boolean withUpdateProducedQty() {
        return updateProducedQty;
    }

    public boolean withUnlock() {
        return unlock;
    }

    public int getOrderState() { return orderState; }

    /**
     * Only printReceipt can be changed outside the builder, so it can be switched after the
     * context is built.
     */
    public void setPrintReceipt(boolean printReceipt) {
        this.printReceipt = printReceipt;
    }
}
