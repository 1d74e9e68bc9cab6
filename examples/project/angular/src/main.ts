console.log('orders ui');
