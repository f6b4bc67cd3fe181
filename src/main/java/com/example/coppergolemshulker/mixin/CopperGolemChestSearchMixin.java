package com.example.coppergolemshulker.mixin;

import com.example.coppergolemshulker.CopperGolemShulkerExtension;

import net.minecraft.class_1268;
import net.minecraft.class_1278;
import net.minecraft.class_1308;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2480;
import net.minecraft.class_2586;
import net.minecraft.class_2621;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3708;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.class_11573", remap = false)
public class CopperGolemChestSearchMixin {
    
    private static final Logger LOGGER = LoggerFactory.getLogger("CopperGolemMixin");
    
    /**
     * Block vanilla search and use our custom search for the golem's methods returning a class_2338
     */
    @Inject(method = "desc=/\\)Lnet\\/minecraft\\/class_2338;$/", at = @At("HEAD"), cancellable = true, require = 0)
    private void interceptContainerSearch(CallbackInfoReturnable<class_2338> cir) {
        try {
            class_1308 copperGolem = (class_1308) (Object) this;
            class_1937 world = copperGolem.method_73183();
            
            // A golem whose main hand is empty gets no interception, so the target method runs as
            // normal; only a golem carrying something is redirected.
            if (copperGolem.method_6047().method_7960()) {
                return; // Let vanilla handle if not holding items
            }
            
            // Get player preference; none (vanilla mode) lets the golem's own search run
            String preference = findPlayerPreference(copperGolem, world);
            if (preference == null) {
                return;
            }
            
            // Use our custom search instead of vanilla
            class_2338 customContainer = searchForPreferredContainer(copperGolem.method_24515(), world, preference);
            
            if (customContainer != null) {
                LOGGER.info("Mixin Search: Golem {} -> {} container at {}", 
                    copperGolem.method_5628(),
                    preference,
                    customContainer);
                cir.setReturnValue(customContainer);
                cir.cancel();
            } else {
                // No custom container found, DON'T let vanilla fallback to copper chests
                LOGGER.info("Mixin Search: No {} container found, blocking vanilla", preference);
                // Returning null with the callback cancelled means the golem gets no target at all
                // this call, rather than the normal search that could pick a copper chest.
                cir.setReturnValue(null); // Return null to prevent vanilla search
                cir.cancel();
            }
            
        } catch (Exception e) {
            // Any exception, including a failed cast of this to the entity type, leaves the
            // callback uncancelled, so the target method runs unchanged.
            LOGGER.debug("Mixin Search failed: {}", e.getMessage());
        }
    }
    
    /**
     * Try to deposit an item into a container
     */
    private boolean tryDepositItem(class_1308 copperGolem, class_2338 containerPos, class_1937 world, class_1799 heldItem) {
        class_2586 blockEntity = world.method_8321(containerPos);
        if (blockEntity instanceof class_2621 container) {
            for (int i = 0; i < container.method_5439(); i++) {
                class_1799 slotStack = container.method_5438(i);
                
                // Skip a slot the container refuses the item for, such as a shulker box in a shulker box
                if (container instanceof class_1278 sided && !sided.method_5492(i, heldItem, null)) {
                    continue;
                }
                
                if (slotStack.method_7960()) {
                    // Empty slot - place item
                    container.method_5447(i, heldItem.method_7972());
                    copperGolem.method_6122(class_1268.field_5808, class_1799.field_8037);
                    container.method_5431();
                    copperGolem.method_5783(class_3417.field_15197, 0.8f, 1.0f);
                    return true;
                } else if (canStackItems(slotStack, heldItem)) {
                    // Can add to existing stack
                    int spaceLeft = slotStack.method_7914() - slotStack.method_7947();
                    if (spaceLeft > 0) {
                        // Worked example: slot holds 60 of a 64 limit, hand holds 10; 4 are moved
                        // and 6 stay in hand, yet the method still returns true.
                        int amountToAdd = Math.min(spaceLeft, heldItem.method_7947());
                        slotStack.method_7933(amountToAdd);
                        heldItem.method_7934(amountToAdd);
                        
                        if (heldItem.method_7960()) {
                            copperGolem.method_6122(class_1268.field_5808, class_1799.field_8037);
                        }
                        
                        // The container is marked changed whether the hand ended up empty or not.
                        container.method_5431();
                        copperGolem.method_5783(class_3417.field_15197, 0.8f, 1.0f);
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Check if a block is a copper chest
     */
    private static boolean isCopperChest(class_2680 state, class_1937 world, class_2338 pos) {
        try {
            // Check block registry name
            String blockName = state.method_26204().method_63499().toLowerCase();
            // Any block whose registry name holds both "copper" and "chest" counts, so this is a
            // name match rather than a type check.
            if (blockName.contains("copper") && blockName.contains("chest")) {
                return true;
            }
            
            // Check block entity class name
            class_2586 entity = world.method_8321(pos);
            if (entity != null) {
                String className = entity.getClass().getSimpleName().toLowerCase();
                // The block entity class name is a second test, matching any class whose simple
                // name contains "copper".
                if (className.contains("copper")) {
                    return true;
                }
            }
            
            return false;
        } catch (Exception e) {
            return false;
        }
    }
    
    
    /**
     * Check if two items can stack together
     */
    private boolean canStackItems(class_1799 stack1, class_1799 stack2) {
        // Item type and components are compared, so stacks whose other data differs don't stack.
        return class_1799.method_31577(stack1, stack2);
    }
    
    /**
     * Find player preference for mixin
     */
    private String findPlayerPreference(class_1308 copperGolem, class_1937 world) {
        // On a client world no player lookup happens, and the search uses "any".
        if (world.method_8608()) {
            return "any";
        }
        
        class_3222 nearestPlayer = findNearestPlayerForMixin(copperGolem, world);
        if (nearestPlayer != null) {
            // The preference that applies is the one of the nearest player in range, not of any
            // owner; a player with nothing stored is in vanilla mode and gets null.
            if (CopperGolemShulkerExtension.hasPlayerPreference(nearestPlayer.method_5667())) {
                return CopperGolemShulkerExtension.getPlayerPreference(nearestPlayer.method_5667());
            }
        }
        
        return null;
    }
    
    /**
     * Find nearest player for mixin
     */
    private class_3222 findNearestPlayerForMixin(class_1308 copperGolem, class_1937 world) {
        if (world.method_8608()) return null;
        
        class_3218 serverWorld = (class_3218) world;
        class_3222 nearestPlayer = null;
        double nearestDistance = Double.MAX_VALUE;
        
        for (class_3222 player : serverWorld.method_18456()) {
            double distance = player.method_5858(copperGolem);
            // 4096 is a squared distance, so only players within 64 blocks of the golem count;
            // with none in range the golem is left to vanilla.
            if (distance < nearestDistance && distance < 4096.0) {
                nearestDistance = distance;
                nearestPlayer = player;
            }
        }
        
        return nearestPlayer;
    }
    
    /**
     * Our custom container search that uses player preferences
     */
    private static class_2338 searchForContainer(class_2338 golemPos, class_1937 world, String preference) {
        return searchForPreferredContainer(golemPos, world, preference);
    }
    
    /**
     * Search for container of preferred type
     */
    private static class_2338 searchForPreferredContainer(class_2338 golemPos, class_1937 world, String preference) {
        class_2338 nearestContainer = null;
        double nearestDistance = Double.MAX_VALUE;
        
        // Search in a reasonable area around the golem
        for (int x = -32; x <= 32; x++) {
            for (int y = -8; y <= 8; y++) {
                for (int z = -32; z <= 32; z++) {
                    class_2338 pos = golemPos.method_10069(x, y, z);
                    // This distance is squared and is never rooted for comparison; the log below
                    // takes the square root only for display.
                    double distance = golemPos.method_10262(pos);
                    
                    // Check if this position has a block we're looking for
                    boolean isTargetType = false;
                    class_2680 state = world.method_8320(pos);
                    
                    // An unknown preference string matches no case, so nothing qualifies and the
                    // search returns null.
                    switch (preference) {
                        case "shulker":
                            isTargetType = state.method_26204() instanceof class_2480;
                            break;
                        case "barrel":
                            isTargetType = state.method_26204() instanceof class_3708;
                            break;
                        case "chest":
                            // Chest preference: ONLY normal chests, EXCLUDE copper chests
                            isTargetType = state.method_26204() instanceof class_2281 && !isCopperChest(state, world, pos);
                            break;
                        case "any":
                            // Any preference: Include shulkers, barrels and normal chests, EXCLUDE copper chests
                            if (state.method_26204() instanceof class_2480) {
                                isTargetType = true;
                            } else if (state.method_26204() instanceof class_3708) {
                                isTargetType = true;
                            } else if (state.method_26204() instanceof class_2281 && !isCopperChest(state, world, pos)) {
                                isTargetType = true;
                            }
                            break;
                    }
                    
                    // The strict less-than keeps the first container found at a given distance,
                    // which is the one at the lowest x, then y, then z.
                    if (isTargetType && distance < nearestDistance) {
                        // Check if container has space
                        if (hasAvailableSpace(world, pos)) {
                            nearestContainer = pos;
                            nearestDistance = distance;
                        }
                    }
                }
            }
        }
        
        if (nearestContainer != null) {
            String finalType = getContainerTypeName(world.method_8320(nearestContainer));
            LOGGER.info("Mixin Search: Best {} {} at {} (distance: {})", preference, finalType, nearestContainer, Math.sqrt(nearestDistance));
        }
        
        return nearestContainer;
    }
    
    /**
     * Get container type name for logging
     */
    private static String getContainerTypeName(class_2680 state) {
        if (state.method_26204() instanceof class_2480) return "shulker";
        if (state.method_26204() instanceof class_3708) return "barrel";
        if (state.method_26204() instanceof class_2281) return "chest";
        return "unknown";
    }
    
    /**
     * Check if a container has available space
     */
    private static boolean hasAvailableSpace(class_1937 world, class_2338 pos) {
        class_2586 blockEntity = world.method_8321(pos);
        if (blockEntity instanceof class_2621 container) {
            for (int i = 0; i < container.method_5439(); i++) {
                if (container.method_5438(i).method_7960()) {
                    return true; // Found empty slot
                }
            }
            return false; // No empty slots
        }
        return false;
    }
    
    /**
     * Get the type of container for a block state
     */
    private String getContainerType(class_2680 state) {
        if (state.method_26204() instanceof class_2480) return "shulker";
        if (state.method_26204() instanceof class_3708) return "barrel";
        if (state.method_26204() instanceof class_2281) return "chest";
        return "unknown";
    }
}
