-- patch 1005: rollback
DROP TABLE patch_1005;
